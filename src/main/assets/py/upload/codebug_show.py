#!/usr/bin/env python3
# CodeBug (USB tether): codebug_show.py ip|time|name|off|buttons [job loops speed]
# job "bg" runs in the background; speed is the pause in seconds per scroll step.
import os
import socket
import subprocess
import sys
import time

from codebug_tether import CodeBug
from codebug_tether.sprites import StringSprite

mode = sys.argv[1]
job, loops, speed = (sys.argv[2:] + ['fg', '1', '0.1'][len(sys.argv) - 2:])[:3]

if mode == 'buttons':
    cb = CodeBug()
    print('Button A: %d, button B: %d' % (cb.get_input('A'), cb.get_input('B')))
    sys.exit(0)
if mode == 'off':
    CodeBug().clear()
    sys.exit(0)

if job == 'bg':
    if os.fork():
        print('Running in the background')
        sys.exit(0)
    os.setsid()
    null = os.open(os.devnull, os.O_RDWR)
    for fd in (0, 1, 2):
        os.dup2(null, fd)

cb = CodeBug()
for i in range(int(loops)):
    if mode == 'ip':
        text = (subprocess.check_output(['hostname', '-I']).decode().split() or ['no IP'])[0]
    elif mode == 'time':
        text = time.strftime('%H:%M')
    else:
        text = socket.gethostname()
    msg = StringSprite(text)
    for x in range(5, -msg.width - 1, -1):
        cb.draw_sprite(x, 0, msg)
        time.sleep(float(speed))
cb.clear()
