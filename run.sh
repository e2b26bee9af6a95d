#!/usr/bin/env bash
# ./run.sh test   builds and runs every test;
# ./run.sh start  starts the app (MainActivity, the launcher) under Robolectric and prints what it shows.
# Both bring the stand-in backend server (stubs/server) up first and take it down at the end.
set -uo pipefail
cd "$(dirname "$0")"
bash stubs/server/start.sh || exit 1
trap 'bash stubs/server/stop.sh' EXIT
case "${1:-test}" in
    test)  mvn -B test ;;
    start) mvn -q -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false ;;
    *)     echo "usage: $0 test|start"; exit 2 ;;
esac
