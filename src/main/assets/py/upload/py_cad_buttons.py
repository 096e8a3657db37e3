#!/usr/bin/env python3
# Shows the number of each pressed PiFace CAD button on its display until stopped.
import signal
import sys

import pifacecad

cad = pifacecad.PiFaceCAD()
cad.lcd.backlight_on()
cad.lcd.clear()
cad.lcd.write("Press a button")


def pressed(event):
    cad.lcd.clear()
    cad.lcd.write("Button %d" % event.pin_num)


listener = pifacecad.SwitchEventListener(chip=cad)
for i in range(8):
    listener.register(i, pifacecad.IODIR_FALLING_EDGE, pressed)
listener.activate()
signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
try:
    signal.pause()
finally:
    listener.deactivate()
    cad.lcd.clear()
