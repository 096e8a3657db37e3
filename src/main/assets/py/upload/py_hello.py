#!/usr/bin/env python3
import platform
import socket
import sys

print("Hello from", socket.gethostname())
print("Python", platform.python_version(), "on", platform.machine())
print("Arguments:", sys.argv[1:])
