#!/usr/bin/env bash
# Installs what a new machine lacks: Debian's aapt and framework resources, and the server's npm packages.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get install -y -q aapt android-framework-res || { apt-get update -q && apt-get install -y -q aapt android-framework-res; }
fi
[ -d server/node_modules ] || (cd server && npm ci --no-audit --no-fund)
