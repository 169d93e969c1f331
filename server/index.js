// The app's Parse Server on PostgreSQL, listening on loopback. start.sh starts it and seeds it.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const RecordingMailAdapter = require('../stubs/recording-mail-adapter');
const config = require('./config.json');

const serverURL = `http://localhost:${config.port}/parse`;
const dataDir = path.join(__dirname, 'data');

// The files adapter keeps uploaded files under ./files, so the server runs inside data/.
require('fs').mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);

async function main() {
  const server = new ParseServer({
    databaseURI: config.databaseURI,
    appId: config.appId,
    clientKey: config.clientKey,
    masterKey: config.masterKey,
    masterKeyIps: ['127.0.0.1', '::1'],
    serverURL,
    publicServerURL: serverURL,
    appName: config.appName,
    filesAdapter: new FSFilesAdapter(),
    fileUpload: { enableForPublic: true },
    allowClientClassCreation: true,
    emailAdapter: new RecordingMailAdapter({ file: path.join(dataDir, 'mail.jsonl') }),
    passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(config.port, '127.0.0.1', () => console.log(`Parse Server at ${serverURL}`));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
