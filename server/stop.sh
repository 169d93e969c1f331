#!/usr/bin/env bash
# Stops the Parse Server that start.sh started (PostgreSQL keeps running).
cd "$(dirname "$0")"
[ -f data/server.pid ] && kill "$(cat data/server.pid)" 2>/dev/null
rm -f data/server.pid
