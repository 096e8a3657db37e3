#!/usr/bin/env python3
with open("/sys/class/thermal/thermal_zone0/temp") as f:
    print("CPU temperature: %.1f C" % (int(f.read()) / 1000))
