#!/usr/bin/env bash
# Starts PostgreSQL and the app's Parse Server on loopback, creating the role and database when
# missing, waits until the server answers, then seeds it (once). Stop it with stop.sh.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p data

pg_ctlcluster 15 main start >/dev/null 2>&1 || true
for i in $(seq 1 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done
psql_admin() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtAc \"$1\""; }
[ "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname='kapiolani'")" = 1 ] ||
  psql_admin "CREATE ROLE kapiolani LOGIN PASSWORD 'kapiolani'"
[ "$(psql_admin "SELECT 1 FROM pg_database WHERE datname='kapiolani'")" = 1 ] ||
  psql_admin "CREATE DATABASE kapiolani OWNER kapiolani"

if ! curl -sf http://localhost:1337/parse/health >/dev/null; then
  nohup node index.js > data/server.log 2>&1 &
  echo $! > data/server.pid
  for i in $(seq 1 60); do curl -sf http://localhost:1337/parse/health >/dev/null && break; sleep 1; done
  curl -sf http://localhost:1337/parse/health >/dev/null || { cat data/server.log; exit 1; }
fi
node seed.js
