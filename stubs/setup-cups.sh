#!/bin/bash
# Sets up a local CUPS server (Debian's cups packages) with a queue EPSON_TM, also the default
# queue, whose device is the stand-in backend stubs/capture: each job's bytes are appended to
# $CAPTURE_FILE (/tmp/EPSON_TM.prn by default). Runs as root, and can run again safely.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
capture_file=${CAPTURE_FILE:-/tmp/EPSON_TM.prn}

# lpr (cups-bsd) is what javax.print runs; gziptoany (cups-core-drivers) prints banner jobs.
if ! command -v cupsd >/dev/null || ! command -v lpr >/dev/null || [ ! -x /usr/lib/cups/filter/gziptoany ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends \
        cups-daemon cups-client cups-bsd cups-core-drivers
fi
install -m 0700 "$here/capture" /usr/lib/cups/backend/capture

running() { lpstat -r 2>/dev/null | grep -q "scheduler is running"; }

# javax.print asks for job-sheets=standard; a banner that prints nothing makes that valid.
# cupsd reads the banners when it starts.
if [ ! -f /usr/share/cups/banners/standard ]; then
    mkdir -p /usr/share/cups/banners
    echo '{?x}' > /usr/share/cups/banners/standard
    if running; then
        pkill -x cupsd || true
        while running; do sleep 0.2; done
    fi
fi
if ! running; then
    cupsd
    for _ in $(seq 50); do running && break; sleep 0.2; done
    running || { echo "cupsd did not start" >&2; exit 1; }
fi

touch "$capture_file"
lpadmin -p EPSON_TM -E -v "capture:$capture_file" -m raw
lpadmin -d EPSON_TM
lpstat -v EPSON_TM
