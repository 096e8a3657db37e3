#!/usr/bin/env python3
# Sense HAT: sense_hat_show.py ip|time|temp|off|sensors [job loops rgb rotation speed text_color bg_color]
# job "bg" runs in the background; rgb is the highest colour level (255 = full).
import os
import subprocess
import sys
import time

from sense_hat import SenseHat

COLORS = {'white': (255, 255, 255), 'red': (255, 0, 0), 'green': (0, 255, 0), 'blue': (0, 0, 255),
          'yellow': (255, 255, 0), 'cyan': (0, 255, 255), 'magenta': (255, 0, 255), 'black': (0, 0, 0)}

mode = sys.argv[1]
job, loops, rgb, rotation, speed, fg, bg = (
    sys.argv[2:] + ['fg', '1', '255', '0', '0.1', 'white', 'black'][len(sys.argv) - 2:])[:7]

if mode == 'sensors':
    sense = SenseHat()
    o = sense.get_orientation()
    print('Temperature: %.1f C' % sense.get_temperature())
    print('Humidity: %.1f %%' % sense.get_humidity())
    print('Pressure: %.1f mbar' % sense.get_pressure())
    print('Pitch %.0f, roll %.0f, yaw %.0f' % (o['pitch'], o['roll'], o['yaw']))
    sys.exit(0)
if mode == 'off':
    SenseHat().clear()
    sys.exit(0)

if job == 'bg':
    if os.fork():
        print('Running in the background')
        sys.exit(0)
    os.setsid()
    null = os.open(os.devnull, os.O_RDWR)
    for fd in (0, 1, 2):
        os.dup2(null, fd)


def level(name):
    return [v * int(rgb) // 255 for v in COLORS[name]]


sense = SenseHat()
sense.set_rotation(int(rotation))
for i in range(int(loops)):
    if mode == 'ip':
        text = (subprocess.check_output(['hostname', '-I']).decode().split() or ['no IP'])[0]
    elif mode == 'time':
        text = time.strftime('%H:%M')
    else:
        text = '%.1fC' % sense.get_temperature()
    sense.show_message(text, scroll_speed=float(speed), text_colour=level(fg), back_colour=level(bg))
sense.clear()
