#!/usr/bin/env bash
# Stops the stand-in backend server started by start.sh (same as "start.sh stop").
exec bash "$(dirname "$0")/start.sh" stop
