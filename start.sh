#!/usr/bin/env bash
# Starts the app: MainActivity under Robolectric, following a steps file (see README).
#   ./start.sh [STEPS_FILE] [--portrait]
set -euo pipefail
cd "$(dirname "$0")"
steps=""
portrait=false
for arg in "$@"; do
  case "$arg" in
    --portrait) portrait=true ;;
    *) steps=$(realpath "$arg") ;;
  esac
done
exec mvn -q test -Dtest=AppStartHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.steps="$steps" -Dstart.portrait="$portrait"
