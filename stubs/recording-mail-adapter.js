// Stand-in for a mail adapter of Parse Server: there is no mail server here. Each mail the server
// sends (the password-reset mail among them) is appended as one JSON line, with its recipient and
// link, to a file where a test or a person can read it.
const fs = require('fs');
const path = require('path');

class RecordingMailAdapter {
  constructor(options) {
    this.file = options.file;
    fs.mkdirSync(path.dirname(this.file), { recursive: true });
  }

  record(mail) {
    fs.appendFileSync(this.file, JSON.stringify(Object.assign({ at: new Date().toISOString() }, mail)) + '\n');
  }

  sendPasswordResetEmail({ link, appName, user }) {
    this.record({ type: 'passwordReset', to: user.get('email'), link, appName });
  }

  sendVerificationEmail({ link, appName, user }) {
    this.record({ type: 'verification', to: user.get('email'), link, appName });
  }

  sendMail({ to, subject, text }) {
    this.record({ type: 'mail', to, subject, text });
  }
}

module.exports = RecordingMailAdapter;
