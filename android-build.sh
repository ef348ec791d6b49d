#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run in generate-sources:
# unpacks the AARs (classes into target/classes, res/ for aapt), fetches the
# Cordova framework sources, builds the native libraries, and runs aapt to write R.java and the
# resource package.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r $T/cordova

extra=()
res=()
for aar in $T/aars/*.aar $T/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  case "$aar" in $T/test-aars/monitor-*) dir=$T/test-aars/monitor;; esac
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case "$aar" in $T/aars/*)
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d $T/classes || [ $? = 11 ]; fi
      done;;
    esac
  fi
  case "$aar" in $T/aars/*)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi;;
  esac
done

# Cordova's framework sources, as npm serves them (CordovaActivity extends Activity there)
if [ ! -d $T/cordova/package ]; then
  (cd $T/cordova && npm pack --silent cordova-android@9.1.0 >/dev/null && tar xzf cordova-android-9.1.0.tgz)
fi

# TLS for the server stand-ins: one key for every name in stubs/hosts.txt, and a trust store
# holding its certificate, which the tests' JVM is given
if [ ! -f $T/tls/trust.p12 ]; then
  mkdir -p $T/tls
  san=$(grep -v '^#' stubs/hosts.txt | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | paste -sd,)
  keytool -genkeypair -keystore $T/tls/server.p12 -storetype PKCS12 -storepass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in -ext "SAN=$san"
  keytool -exportcert -keystore $T/tls/server.p12 -storepass changeit -alias server -file $T/tls/server.crt
  keytool -importcert -noprompt -keystore $T/tls/trust.p12 -storetype PKCS12 -storepass changeit -alias server -file $T/tls/server.crt
fi

# Native library stand-ins: each stubs/native/<name>.c becomes target/native/lib<name>.so
# (the tests' java.library.path), rebuilt when its source is newer
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p $T/native
for c in stubs/native/*.c; do
  so=$T/native/lib$(basename "$c" .c).so
  if [ "$c" -nt "$so" ]; then
    gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$so" "$c" -lm \
      $(grep -q '<jpeglib.h>' "$c" && echo -ljpeg)
  fi
done

extra_pkgs=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay ${extra_pkgs:+--extra-packages "$extra_pkgs"} \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
