#!/bin/sh
# $1: sudo or nosudo, $2: not used
echo "Host: $(hostname)"
echo "Model: $(cat /proc/device-tree/model 2>/dev/null)"
uptime
vcgencmd measure_temp 2>/dev/null
free -h
