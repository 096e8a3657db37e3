#!/usr/bin/env python3
# Your own script: edit it before you upload it.
print("My script runs")
