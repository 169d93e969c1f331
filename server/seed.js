// Seeds the server once: weeks 1..42 with their four contents (one week with an image), the
// system "bigday" checklist items, resources, baby names and the two Parse Config values. On later
// runs it only uploads the week image again when this server doesn't serve the seeded one.
const fs = require('fs');
const path = require('path');
const config = require('./config.json');

const base = `http://localhost:${config.port}/parse`;
const headers = {
  'X-Parse-Application-Id': config.appId,
  'X-Parse-Master-Key': config.masterKey,
  'Content-Type': 'application/json',
};
const IMAGE_WEEK = 20;

async function call(method, url, body, extraHeaders) {
  const res = await fetch(base + url, {
    method,
    headers: Object.assign({}, headers, extraHeaders),
    body: body === undefined || Buffer.isBuffer(body) ? body : JSON.stringify(body),
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${url}: ${JSON.stringify(json)}`);
  return json;
}

async function createAll(className, objects) {
  const ids = [];
  for (let i = 0; i < objects.length; i += 50) {
    const requests = objects.slice(i, i + 50).map((body) => ({ method: 'POST', path: `/parse/classes/${className}`, body }));
    const results = await call('POST', '/batch', { requests });
    results.forEach((r) => {
      if (!r.success) throw new Error(JSON.stringify(r));
      ids.push(r.success.objectId);
    });
  }
  return ids;
}

// Files live in this checkout's server/data, so a database seeded from another checkout (or
// before data/ was removed) can point at a file this server doesn't have.
async function uploadImage() {
  const image = await call('POST', '/files/week-image.png',
    fs.readFileSync(path.join(__dirname, 'seed', 'week-image.png')), { 'Content-Type': 'image/png' });
  return { __type: 'File', name: image.name, url: image.url };
}

async function main() {
  const existing = await call('GET', '/classes/Week?limit=1');
  if (existing.results.length > 0) {
    const where = encodeURIComponent(JSON.stringify({ weekNumber: IMAGE_WEEK }));
    const week = (await call('GET', `/classes/Week?where=${where}`)).results[0];
    if (!(await fetch(week.image.url)).ok) {
      await call('PUT', `/classes/Week/${week.objectId}`, { image: await uploadImage() });
      console.log(`uploaded week ${IMAGE_WEEK}'s image again`);
    }
    console.log('already seeded');
    return;
  }

  const image = await uploadImage();

  for (let n = 1; n <= 42; n++) {
    const contentIds = await createAll('Content', [
      { type: 'homechecklist', body: `<p>This week: book your week ${n} visit and drink plenty of water.</p>` },
      { type: 'mybody', body: `<p>Your body in week ${n}.</p>` },
      { type: 'mybaby', body: `<p>Your baby in week ${n}.</p>` },
      { type: 'mychecklist', body: `<p>Checklist for week ${n}.</p>` },
    ]);
    const week = { weekNumber: n, name: `Week ${n}`, summary: `Week ${n} of your pregnancy.` };
    week.contents = { __op: 'AddRelation', objects: contentIds.map((objectId) => ({ __type: 'Pointer', className: 'Content', objectId })) };
    if (n === IMAGE_WEEK) week.image = image;
    await createAll('Week', [week]);
  }

  await createAll('TodoList', [
    { type: 'bigday', summary: 'Pack your hospital bag', bodyContent: '<p>Clothes, toiletries and your papers.</p>', sortOrder: 1 },
    { type: 'bigday', summary: 'Install the car seat', bodyContent: '<p>Have it checked before the big day.</p>', sortOrder: 2 },
    { type: 'bigday', summary: 'Plan the ride to the hospital', bodyContent: '<p>Know the route and who drives.</p>', sortOrder: 3 },
  ]);
  await createAll('Resource', [
    { title: 'Pregnancy week by week', url: 'https://medlineplus.gov/pregnancy.html', bodyContent: '' },
    { title: 'Hospital visiting hours', bodyContent: '<p>Visiting hours are 9 am to 9 pm every day.</p>' },
  ]);
  await createAll('BabyNames', ['Kai', 'Leilani', 'Makana', 'Noelani'].map((name) => ({ name })));
  await call('PUT', '/config', { params: {
    BabyNameTitle: 'Baby Names of the Week',
    BabyHomeDescription: 'Kai, Leilani, Makana and Noelani',
  } });
  console.log('seeded');
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
