#!/usr/bin/env python3
# Clears the PiFace CAD display and turns its backlight off.
import pifacecad

cad = pifacecad.PiFaceCAD()
cad.lcd.clear()
cad.lcd.backlight_off()
