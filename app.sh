#!/usr/bin/env bash
# ./app.sh test  builds the app and runs its tests against the stand-in server.
# ./app.sh start starts the app in Robolectric against the stand-in server's seed data and prints
#                where it got to.
# Installs aapt and the framework resources when missing; starts and stops the stand-in server.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
stubs/server/start.sh
trap stubs/server/stop.sh EXIT
case "${1:-test}" in
  test) mvn -B test ;;
  start) mvn -B -q test -Dtest=LaunchTest ;;
  *) echo "usage: ./app.sh test|start" >&2; exit 2 ;;
esac
