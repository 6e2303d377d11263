-- Stand-in for the app's servers: example-sentence package: sentence = [{"c": Chinese, "e": English}]
CREATE TABLE word (_id INTEGER PRIMARY KEY, word TEXT, sentence TEXT);
CREATE INDEX word_word ON word (word);
PRAGMA user_version = 1;
