#!/bin/sh
# $1: sudo or nosudo, $2: not used
if [ "$1" = sudo ]; then S=sudo; fi
$S apt-get update -qq
apt list --upgradable 2>/dev/null
