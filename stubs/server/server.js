// Stand-in for the app's Firebase realtime database and its image hosts, for tests and the start
// on this machine. The real servers can't be had here.
// - firebase-server speaks the legacy Firebase client's protocol over TLS on 127.0.0.1:443, for
//   zenlavio.firebaseio.com, adsdb.example and promo-db.example (one database for all three),
//   starting from the seed file given as the first argument (seed.json by default).
// - A static file server on 127.0.0.1:80 answers the image hosts with the file in images/ that
//   bears the URL's last path segment, or 404.
// The hosts file beside this one points those names at this machine; start.sh makes the
// certificate.
const fs = require('fs');
const http = require('http');
const https = require('https');
const path = require('path');
const FirebaseServer = require('firebase-server');

const tls = path.join(__dirname, 'tls');
const seed = JSON.parse(fs.readFileSync(process.argv[2] || path.join(__dirname, 'seed.json'), 'utf8'));

const httpsServer = https.createServer({
  key: fs.readFileSync(path.join(tls, 'key.pem')),
  cert: fs.readFileSync(path.join(tls, 'cert.pem')),
});
httpsServer.listen(443, '127.0.0.1', () => {
  new FirebaseServer({ server: httpsServer }, 'zenlavio.firebaseio.com', seed);
  console.log('database stand-in on https://127.0.0.1:443');
});

const images = path.join(__dirname, 'images');
http.createServer((req, res) => {
  const file = path.join(images, path.basename(new URL(req.url, 'http://localhost').pathname));
  fs.readFile(file, (err, data) => {
    if (err) {
      res.writeHead(404);
      res.end();
    } else {
      res.writeHead(200, { 'Content-Type': file.endsWith('.jpg') ? 'image/jpeg' : 'image/png' });
      res.end(data);
    }
  });
}).listen(80, '127.0.0.1', () => console.log('image stand-in on http://127.0.0.1:80'));
