#!/usr/bin/env bash
# Builds the app and runs all tests (Robolectric), with the test Samba share started around them.
set -euo pipefail
cd "$(dirname "$0")"
bash samba/share.sh start
trap 'bash samba/share.sh stop' EXIT
mvn -B test
