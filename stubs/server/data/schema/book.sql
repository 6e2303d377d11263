-- Stand-in for the app's servers: book package (book_<resource>): the textbook's pages, catalogue and unit words with their images and audio.
-- The app reads it with the same code as the catalogue (BookDownloadItem); up to date from user_version 5.
CREATE TABLE page (_id INTEGER PRIMARY KEY, book_id INTEGER, unit_id INTEGER, page_no TEXT, anchors BLOB, img BLOB,
	img_uri TEXT, sequence INTEGER);
CREATE TABLE catalog (_id INTEGER PRIMARY KEY, book_id INTEGER, parent_id INTEGER, name TEXT, short_name TEXT,
	page_no TEXT, sequence INTEGER, type INTEGER, level INTEGER, audio BLOB, audio_uri TEXT, audio_st INTEGER, audio_en INTEGER);
CREATE TABLE book_word (_id INTEGER PRIMARY KEY, book_id INTEGER, unit_id INTEGER, word TEXT, detail BLOB, evo TEXT,
	audio_uri INTEGER, audio BLOB, avo TEXT, audio_avo_uri INTEGER, audio_avo BLOB, sequence INTEGER);
PRAGMA user_version = 5;
