#!/usr/bin/env bash
# Starts the program: the Reports application of this bundle, with the central server's stand-in (stubs/),
# in the Equinox runtime that the build lays out in target/runtime (workspace: target/runtime/workspace).
# Builds first when that runtime is missing; runs under Xvfb when there is no DISPLAY.
set -e
cd "$(dirname "$0")"
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-2* | sort -V | tail -1)
fi
export JAVA_HOME
[ -f target/runtime/configuration/config.ini ] || mvn -B -q package -DskipTests
# AWT stays headless: its own GTK set-up on another thread corrupts the heap of SWT's GTK.
run=("$JAVA_HOME/bin/java" -Djava.awt.headless=true -jar target/runtime/bundles/org.eclipse.equinox.launcher-*.jar
     -configuration target/runtime/configuration -clean -consoleLog "$@")
if [ -z "$DISPLAY" ]; then
    exec xvfb-run -a -s '-screen 0 1280x1024x24' "${run[@]}"
fi
exec "${run[@]}"
