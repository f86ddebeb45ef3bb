#!/usr/bin/env bash
# Stops the stand-in server that start.sh started.
cd "$(dirname "$0")"
[ -f tls/server.pid ] && kill "$(cat tls/server.pid)" 2>/dev/null
rm -f tls/server.pid
