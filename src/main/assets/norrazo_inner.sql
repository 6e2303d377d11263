-- Textbook catalogue, put in place as <cache>/dict/norrazo_inner.db by BookPackageUtils.installCatalog.
-- page.anchors: 19-byte big-endian records: short left, top, right, bottom, flags; int endTime; int startTime; one pad byte.
--   The reading screen takes endTime as the lesson's catalog id, startTime as the id of the sentence the anchor plays and
--   flags as that sentence's sequence; the sentence rows (type 2, level 3) hold its start and end in the lesson audio.
-- book_word.detail: the UTF-8 text zero-padded to 16-byte blocks, encrypted as CipherUtils.decrypt expects.
-- book_word.audio_uri and audio_avo_uri: above 0 when the voice of the word exists.
CREATE TABLE press (_id INTEGER PRIMARY KEY, name TEXT, short_name TEXT, description TEXT, sequence INTEGER);
CREATE TABLE book (_id INTEGER PRIMARY KEY, name TEXT, press_id INTEGER, stage TEXT, sequence INTEGER, grade INTEGER, volume INTEGER, barcode TEXT, resource TEXT, cover TEXT);
CREATE TABLE catalog (_id INTEGER PRIMARY KEY, book_id INTEGER, parent_id INTEGER, name TEXT, short_name TEXT, page_no TEXT, sequence INTEGER, type INTEGER, level INTEGER, audio BLOB, audio_uri TEXT, audio_st INTEGER, audio_en INTEGER);
CREATE TABLE page (_id INTEGER PRIMARY KEY, book_id INTEGER, unit_id INTEGER, page_no TEXT, anchors BLOB, img BLOB, img_uri TEXT, sequence INTEGER);
CREATE TABLE book_word (_id INTEGER PRIMARY KEY, book_id INTEGER, unit_id INTEGER, word TEXT, detail BLOB, evo TEXT, audio_uri INTEGER, audio BLOB, avo TEXT, audio_avo_uri INTEGER, audio_avo BLOB, sequence INTEGER);

INSERT INTO press VALUES (1, '人民教育出版社', '人教版', '小学英语 三年级起点', 1);
INSERT INTO press VALUES (2, '外语教学与研究出版社', '外研版', '小学英语 三年级起点', 2);
INSERT INTO press VALUES (3, '译林出版社', '译林版', '小学英语 牛津', 3);

INSERT INTO book VALUES (1, '英语三年级上册', 1, '小学', 1, 3, 1, '9787107000011', 'book_pep_3a', '[i]/cover/pep_3a.jpg');
INSERT INTO book VALUES (2, '英语三年级下册', 1, '小学', 2, 3, 2, '9787107000028', 'book_pep_3b', '[i]/cover/pep_3b.jpg');
INSERT INTO book VALUES (3, '英语三年级上册', 2, '小学', 1, 3, 1, '9787513500013', 'book_fltrp_3a', '[i]/cover/fltrp_3a.jpg');
INSERT INTO book VALUES (4, '英语四年级上册', 1, '小学', 3, 4, 1, '9787107000035', 'book_pep_4a', '[i]/cover/pep_4a.jpg');
INSERT INTO book VALUES (5, '英语五年级上册', 3, '小学', 1, 5, 1, '9787544700017', 'book_yilin_5a', '[i]/cover/yilin_5a.jpg');

-- Book 1: unit 1 (type 1 = catalog, level 1) with two lessons (level 2).
INSERT INTO catalog VALUES (1, 1, 0, 'Unit 1 Hello!', 'Unit 1', '2', 1, 1, 1, NULL, '[a]/book/pep_3a/unit1.mp3', 0, 0);
INSERT INTO catalog VALUES (2, 1, 1, 'Part A 对话', 'Part A', '2', 2, 1, 2, NULL, '[a]/book/pep_3a/unit1_a.mp3', 0, 5400);
INSERT INTO catalog VALUES (3, 1, 1, 'Part B 单词', 'Part B', '3', 3, 1, 2, NULL, '[a]/book/pep_3a/unit1_b.mp3', 5400, 9100);
-- Unit 2 with two lessons; unit 3 with one lesson and no words.
INSERT INTO catalog VALUES (4, 1, 0, 'Unit 2 Colours', 'Unit 2', '4', 4, 1, 1, NULL, '[a]/book/pep_3a/unit2.mp3', 0, 0);
INSERT INTO catalog VALUES (5, 1, 4, 'Part A 对话', 'Part A', '4', 5, 1, 2, NULL, '[a]/book/pep_3a/unit2_a.mp3', 0, 6000);
INSERT INTO catalog VALUES (6, 1, 4, 'Part B 单词', 'Part B', '5', 6, 1, 2, NULL, '[a]/book/pep_3a/unit2_b.mp3', 6000, 10000);
INSERT INTO catalog VALUES (7, 1, 0, 'Unit 3 Look at me', 'Unit 3', '6', 7, 1, 1, NULL, '[a]/book/pep_3a/unit3.mp3', 0, 0);
INSERT INTO catalog VALUES (8, 1, 7, 'Part A 对话', 'Part A', '6', 8, 1, 2, NULL, '[a]/book/pep_3a/unit3_a.mp3', 0, 2500);
-- Book 4: one unit with one lesson.
INSERT INTO catalog VALUES (9, 4, 0, 'Unit 1 My classroom', 'Unit 1', '2', 1, 1, 1, NULL, '[a]/book/pep_4a/unit1.mp3', 0, 0);
INSERT INTO catalog VALUES (10, 4, 9, 'Part A 对话', 'Part A', '2', 2, 1, 2, NULL, '[a]/book/pep_4a/unit1_a.mp3', 0, 3000);
-- Sentences (type 2, level 3) under the lessons, with their translation, their page and their start and end (ms) in the
-- lesson's audio, which they share.
INSERT INTO catalog VALUES (11, 1, 2, 'Hello! I''m Wu Yifan.', '你好！我是吴一凡。', '2', 1, 2, 3, NULL, '[a]/book/pep_3a/unit1_a.mp3', 0, 2600);
INSERT INTO catalog VALUES (12, 1, 2, 'Hi! I''m Sarah.', '嗨！我是萨拉。', '2', 2, 2, 3, NULL, '[a]/book/pep_3a/unit1_a.mp3', 2600, 5400);
INSERT INTO catalog VALUES (13, 1, 3, 'I have a ruler and a pencil.', '我有一把尺子和一支铅笔。', '3', 1, 2, 3, NULL, '[a]/book/pep_3a/unit1_b.mp3', 0, 3000);
INSERT INTO catalog VALUES (14, 1, 5, 'I see red.', '我看见红色。', '4', 1, 2, 3, NULL, '[a]/book/pep_3a/unit2_a.mp3', 0, 3000);
INSERT INTO catalog VALUES (15, 1, 5, 'I see green.', '我看见绿色。', '4', 2, 2, 3, NULL, '[a]/book/pep_3a/unit2_a.mp3', 3000, 6000);
INSERT INTO catalog VALUES (16, 1, 6, 'Blue, blue, I see blue.', '蓝色，蓝色，我看见蓝色。', '5', 1, 2, 3, NULL, '[a]/book/pep_3a/unit2_b.mp3', 0, 4000);
INSERT INTO catalog VALUES (17, 1, 8, 'Look at me!', '看我！', '6', 1, 2, 3, NULL, '[a]/book/pep_3a/unit3_a.mp3', 0, 2500);
INSERT INTO catalog VALUES (18, 4, 10, 'This is my classroom.', '这是我的教室。', '2', 1, 2, 3, NULL, '[a]/book/pep_4a/unit1_a.mp3', 0, 3000);

-- Page 2: anchors (120, 80, 520, 160) and (120, 200, 600, 280) of lesson 2, sentences 11 and 12 (flags 1 and 2).
-- Page 3: anchor (100, 90, 480, 170) of lesson 3, sentence 13.
INSERT INTO page VALUES (1, 1, 1, '2', X'00780050020800A00001000000020000000B00007800C8025801180002000000020000000C00', NULL, '[i]/page/pep_3a/2.jpg', 1);
INSERT INTO page VALUES (2, 1, 1, '3', X'0064005A01E000AA0001000000030000000D00', NULL, '[i]/page/pep_3a/3.jpg', 2);
-- Page 4: anchors (120, 80, 520, 160) and (120, 200, 600, 280) of lesson 5, sentences 14 and 15; page 5: (100, 90, 480, 170)
-- of lesson 6, sentence 16; page 6: (100, 90, 480, 170) of lesson 8, sentence 17; book 4's page 2: lesson 10, sentence 18.
INSERT INTO page VALUES (3, 1, 4, '4', X'00780050020800A00001000000050000000E00007800C8025801180002000000050000000F00', NULL, '[i]/page/pep_3a/4.jpg', 3);
INSERT INTO page VALUES (4, 1, 4, '5', X'0064005A01E000AA0001000000060000001000', NULL, '[i]/page/pep_3a/5.jpg', 4);
INSERT INTO page VALUES (5, 1, 7, '6', X'0064005A01E000AA0001000000080000001100', NULL, '[i]/page/pep_3a/6.jpg', 5);
INSERT INTO page VALUES (6, 4, 9, '2', X'0064005A01E000AA00010000000A0000001200', NULL, '[i]/page/pep_4a/2.jpg', 1);

-- Details: 'int. 你好', 'n. 尺子', 'n. 铅笔'.
INSERT INTO book_word VALUES (1, 1, 1, 'hello', X'4B97B486568900707D5C4D5D48F3DD00', 'həˈləʊ', 1, NULL, 'həˈloʊ', 1, NULL, 1);
INSERT INTO book_word VALUES (2, 1, 1, 'ruler', X'FB0C23D41D11C9B46132AF4AFFB0C125', 'ˈruːlə', 1, NULL, 'ˈruːlər', 1, NULL, 2);
INSERT INTO book_word VALUES (3, 1, 1, 'pencil', X'D9DA140BF86C53D721201FF70DA7ADCB', 'ˈpensl', 1, NULL, 'ˈpensl', 1, NULL, 3);
-- Details: 'adj. 红色的', 'adj. 绿色的', 'adj. 蓝色的' (book 1, unit 2); 'n. 窗户', 'n. 黑板' (book 4).
INSERT INTO book_word VALUES (4, 1, 4, 'red', X'7478F96105E7D33736DED4E48284CCD0', 'red', 1, NULL, 'red', 1, NULL, 4);
INSERT INTO book_word VALUES (5, 1, 4, 'green', X'120B3008039BFE3071DACE91D4D08661', 'ɡriːn', 1, NULL, 'ɡriːn', 1, NULL, 5);
INSERT INTO book_word VALUES (6, 1, 4, 'blue', X'BA82FDBE0F3779769B4F7E0153286D43', 'bluː', 1, NULL, 'bluː', 1, NULL, 6);
INSERT INTO book_word VALUES (7, 4, 9, 'window', X'6151823511B9773F1F01AF821C008211', 'ˈwɪndəʊ', 1, NULL, 'ˈwɪndoʊ', 1, NULL, 1);
INSERT INTO book_word VALUES (8, 4, 9, 'board', X'52C8619729075A8518EE3B05E0343C10', 'bɔːd', 1, NULL, 'bɔːrd', 1, NULL, 2);

PRAGMA user_version = 1;
