#!/bin/sh
# $1: sudo or nosudo, $2: number of lines (default 20)
if [ "$1" = sudo ]; then S=sudo; fi
$S journalctl -n "${2:-20}" --no-pager
