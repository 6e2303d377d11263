-- Stand-in for the app's servers: synonym package: synonym/antonym = [{"prop", "means": [{"mean", "words": [..]}]}], same_analysis = [{"prop", "means": [{"word", "explain"}]}]
CREATE TABLE word (_id INTEGER PRIMARY KEY, word TEXT, synonym TEXT, antonym TEXT, same_analysis TEXT);
CREATE INDEX word_word ON word (word);
PRAGMA user_version = 1;
