#!/usr/bin/env bash
# The test command: installs what is missing, starts PostgreSQL and the Parse Server, runs the
# tests, then stops the server.
set -euo pipefail
cd "$(dirname "$0")"
./setup.sh
server/start.sh
trap server/stop.sh EXIT
mvn -B test
