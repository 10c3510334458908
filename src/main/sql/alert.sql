CREATE TABLE alert (id TEXT PRIMARY KEY, name TEXT, desc TEXT, color TEXT, url TEXT, icon TEXT, img TEXT, type TEXT, start TEXT, stop TEXT);
PRAGMA user_version = 1;
