#!/bin/sh
# $1: sudo or nosudo, $2: shot, jpg, web or avconv, then the options
if [ "$1" = sudo ]; then S=sudo; fi
M=$2
shift 2
D=$HOME/timelapse
if [ "$M" = avconv ]; then
  C=avconv
  command -v avconv >/dev/null || C=ffmpeg
  $C -y "$@" -i $D/img%04d.jpg -pix_fmt yuv420p $HOME/timelapse.mp4 2>&1
  exit
fi
# raspistill takes no frame rate: drop "-r N"
A=
while [ $# -gt 0 ]; do
  if [ "$1" = -r ]; then shift; else A="$A $1"; fi
  shift
done
case $M in
  shot) O="-s -o $HOME/shot%04d.jpg";;
  jpg) mkdir -p $D; O="-o $D/img%04d.jpg";;
  web) O="-o /var/www/html/cam.jpg";;
esac
$S nohup raspistill $O $A </dev/null >/dev/null 2>&1 &
echo raspistill $O $A
