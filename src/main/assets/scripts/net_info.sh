#!/bin/sh
# $1: sudo or nosudo, $2: interface (default wlan0)
echo "SSID: $(iwgetid -r 2>/dev/null)"
ip addr show "${2:-wlan0}"
ip route
