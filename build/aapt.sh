#!/usr/bin/env bash
# Compiles src/main/res with every AAR's res/ through Debian's aapt: R.java for the app, its two
# library R packages and each AAR package, and the resource package Robolectric loads.
set -euo pipefail
aars=$1 rgen=$2 target=$3 framework=$4
res=() pkgs=(com.bridevo.mocar.ui.theme com.bridevo.mocar.lib.core)
for a in "$aars"/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || python3 -m zipfile -e "$a" "$d"
done
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework" -J "$rgen" -F "$target/resources.ap_" --extra-packages "$extra"
