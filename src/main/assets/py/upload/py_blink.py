#!/usr/bin/env python3
# Blinks an LED on a GPIO pin (BCM number, default 17) until stopped.
import signal
import sys
import time

import RPi.GPIO as GPIO

pin = int(sys.argv[1]) if len(sys.argv) > 1 else 17
signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
GPIO.setmode(GPIO.BCM)
GPIO.setup(pin, GPIO.OUT)
try:
    while True:
        GPIO.output(pin, not GPIO.input(pin))
        time.sleep(0.5)
finally:
    GPIO.cleanup()
