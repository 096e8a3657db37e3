#!/usr/bin/env python3
# PiFace Relay Plus with relay extra board: piface_relay_plus.py board r0 .. r7 (each 1 or 0).
import sys

import pifacerelayplus

board = int(sys.argv[1])
outs = sys.argv[2:10]
pfr = pifacerelayplus.PiFaceRelayPlus(pifacerelayplus.RELAY, hardware_addr=board)
for i, v in enumerate(outs):
    pfr.relays[i].value = int(v)
print('Board %d relays: %s' % (board, ' '.join(outs)))
