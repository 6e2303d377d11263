-- Stand-in for the app's servers: picture-book package (picture_<n>): content and audio_st are encrypted; audio_st holds the start in ms.
CREATE TABLE picture_book (_id INTEGER PRIMARY KEY, name TEXT, grade INTEGER, display_type INTEGER, audio BLOB);
CREATE TABLE picture_page (_id INTEGER PRIMARY KEY, book_id INTEGER, sequence INTEGER, img BLOB);
CREATE TABLE picture_sentence (_id INTEGER PRIMARY KEY, page_id INTEGER, sequence INTEGER, content BLOB, audio_st BLOB);
PRAGMA user_version = 1;
