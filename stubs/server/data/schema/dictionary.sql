-- Stand-in for the app's servers: English dictionary package: word(_id, word, ext), ext = [{"p": part of speech, "is": [{"i": meaning, "s": [examples]}]}]
CREATE TABLE word (_id INTEGER PRIMARY KEY, word TEXT, ext TEXT);
CREATE INDEX word_word ON word (word);
PRAGMA user_version = 1;
