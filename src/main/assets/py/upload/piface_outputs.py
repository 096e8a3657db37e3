#!/usr/bin/env python3
# PiFace Digital: piface_outputs.py board out0 .. out7 (each 1 or 0) sets the eight outputs.
import sys

import pifacedigitalio

board = int(sys.argv[1])
outs = sys.argv[2:10]
pf = pifacedigitalio.PiFaceDigital(hardware_addr=board)
pf.output_port.value = sum(int(v) << i for i, v in enumerate(outs))
print('Board %d outputs: %s' % (board, ' '.join(outs)))
print('Board %d inputs:  %s' % (board, ' '.join(str(p.value) for p in pf.input_pins)))
