#!/usr/bin/env bash
# Starts the stand-in database and image server in the background (see server.js), after
# installing its npm packages and making its certificate and trust store when they are missing.
# Writes the server's pid to tls/server.pid; stop.sh stops it.
set -e
cd "$(dirname "$0")"
[ -d node_modules ] || npm install --no-audit --no-fund
mkdir -p tls
if [ ! -f tls/truststore.jks ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout tls/key.pem -out tls/cert.pem \
    -subj "/CN=zenlavio.firebaseio.com" \
    -addext "subjectAltName=DNS:zenlavio.firebaseio.com,DNS:adsdb.example,DNS:promo-db.example" 2>/dev/null
  keytool -importcert -noprompt -alias stand-in -file tls/cert.pem -keystore tls/truststore.jks -storepass standin >/dev/null
fi
node server.js "$@" > tls/server.log 2>&1 &
echo $! > tls/server.pid
for _ in $(seq 50); do
  [ "$(grep -c 'stand-in on' tls/server.log)" = 2 ] && exit 0
  sleep 0.2
done
cat tls/server.log
exit 1
