#!/usr/bin/env python3
# Writes the arguments (or "Hello Pi") on the PiFace CAD display.
import sys

import pifacecad

cad = pifacecad.PiFaceCAD()
cad.lcd.backlight_on()
cad.lcd.clear()
cad.lcd.write(" ".join(sys.argv[1:]) or "Hello Pi")
