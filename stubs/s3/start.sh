#!/usr/bin/env bash
# Starts the S3 replacement (npm s3rver) on 127.0.0.1:${1:-4569} over HTTPS with a self-signed
# certificate made here, keeping its objects in ${2:-./s3-data}. Point the job at it with
# S3_ENDPOINT=127.0.0.1:4569 and the access key S3RVER (any secret).
here="$(cd "$(dirname "$0")" && pwd)"
port="${1:-4569}"; data="${2:-$here/s3-data}"
[ -d "$here/node_modules/s3rver" ] || npm install --prefix "$here" --no-audit --no-fund >/dev/null
[ -f "$here/cert.pem" ] || openssl req -x509 -newkey rsa:2048 -nodes -keyout "$here/key.pem" -out "$here/cert.pem" -days 3650 \
  -subj "/CN=127.0.0.1" -addext "subjectAltName=IP:127.0.0.1,DNS:localhost" 2>/dev/null
mkdir -p "$data"
exec node "$here/node_modules/s3rver/bin/s3rver.js" -d "$data" -a 127.0.0.1 -p "$port" --key "$here/key.pem" --cert "$here/cert.pem"
