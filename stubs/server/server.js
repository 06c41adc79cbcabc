// Stand-in for the servers that the app names, on 127.0.0.1:443: the channel feeds, thumbnails
// and streams are the files of data/ (the same for every host), and each realtime database host
// gets a firebase-server of its own, with its data from rtdb.json.
const fs = require('fs');
const https = require('https');
const path = require('path');
const FirebaseServer = require('firebase-server');

const dataDir = path.join(__dirname, 'data');
const types = { '.json': 'application/json', '.png': 'image/png',
  '.m3u8': 'application/vnd.apple.mpegurl', '.ts': 'video/mp2t' };

const server = https.createServer({
  key: fs.readFileSync(path.join(__dirname, 'key.pem')),
  cert: fs.readFileSync(path.join(__dirname, 'cert.pem')),
}, (req, res) => {
  const file = path.join(dataDir, path.normalize(decodeURIComponent(new URL(req.url, 'https://x').pathname)));
  fs.readFile(file, (err, body) => {
    if (err || !file.startsWith(dataDir)) {
      res.writeHead(404);
      return res.end();
    }
    res.writeHead(200, { 'Content-Type': types[path.extname(file)] || 'application/octet-stream' });
    res.end(body);
  });
});

server.listen(443, '127.0.0.1', () => {
  const databases = {};
  const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'rtdb.json'), 'utf8'));
  for (const host of Object.keys(data)) {
    databases[host] = new FirebaseServer({ server }, host, data[host]);
  }
  // Each FirebaseServer listens for every upgrade: route each one to the database of its host.
  server.removeAllListeners('upgrade');
  server.on('upgrade', (req, socket, head) => {
    const database = databases[(req.headers.host || '').split(':')[0]];
    if (!database) {
      return socket.destroy();
    }
    database.wss.handleUpgrade(req, socket, head, (ws) => database.wss.emit('connection', ws, req));
  });
  console.log('listening on 127.0.0.1:443 for', Object.keys(data).join(', '));
});
