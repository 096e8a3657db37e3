#!/bin/sh
# $1: sudo or nosudo, $2: service (default ssh)
systemctl status "${2:-ssh}" --no-pager
