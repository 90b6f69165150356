#!/usr/bin/env bash
# One command from a clean checkout: install the Debian tools the Maven build calls, then mvn.
#   bash build.sh            -> mvn -B test
#   bash build.sh <args>     -> mvn -B <args>   (any Maven args)
set -euo pipefail
cd "$(dirname "$0")"
need=()
command -v aapt  >/dev/null 2>&1 || need+=(aapt)
command -v unzip >/dev/null 2>&1 || need+=(unzip)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
  echo "installing: ${need[*]}"
  SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq --no-install-recommends "${need[@]}"
fi
[ $# -gt 0 ] || set -- test
exec mvn -B "$@"
