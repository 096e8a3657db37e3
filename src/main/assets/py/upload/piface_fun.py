#!/usr/bin/env python3
# PiFace Digital LEDs: piface_fun.py chase|blink|random|off [board bus leds on_time off_time loops job]
# job "bg" runs in the background.
import os
import random
import sys
import time

import pifacedigitalio

mode = sys.argv[1]
board, bus, leds, on, off, loops, job = (
    sys.argv[2:] + ['0', '0', '8', '0.5', '0.5', '1', 'fg'][len(sys.argv) - 2:])[:7]
n = int(leds)

if job == 'bg' and mode != 'off':
    if os.fork():
        print('Running in the background')
        sys.exit(0)
    os.setsid()
    null = os.open(os.devnull, os.O_RDWR)
    for fd in (0, 1, 2):
        os.dup2(null, fd)

pf = pifacedigitalio.PiFaceDigital(hardware_addr=int(board), bus=int(bus))
for i in range(0 if mode == 'off' else int(loops)):
    if mode == 'chase':
        steps = [1 << led for led in range(n)]
    elif mode == 'blink':
        steps = [(1 << n) - 1]
    else:
        steps = [random.getrandbits(n)]
    for value in steps:
        pf.output_port.value = value
        time.sleep(float(on))
        pf.output_port.value = 0
        time.sleep(float(off))
pf.output_port.value = 0
