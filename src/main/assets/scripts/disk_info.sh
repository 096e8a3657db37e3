#!/bin/sh
# $1: sudo or nosudo, $2: folder (default /)
df -h "${2:-/}"
echo
lsblk
