#!/usr/bin/env bash
# Starts the program: the server stack up, then the launcher ScreenHome run in Robolectric, which
# prints the texts of the screen it shows and saves its picture to target/screen.png.
# The server keeps running afterwards; server/stop.sh stops it.
set -euo pipefail
cd "$(dirname "$0")"
./setup.sh
server/start.sh
mvn -B -q test -Dtest=ShowApp -Dsurefire.failIfNoSpecifiedTests=false
