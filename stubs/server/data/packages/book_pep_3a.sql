-- Stand-in for the app's servers: package book_pep_3a rows, book 1 of the catalogue (the same rows, with the images and audio in the package).
INSERT INTO page VALUES
	(1, 1, 1, '2', anchors(120, 80, 520, 160, 1, 2, 11, 120, 200, 600, 280, 2, 2, 12), media('page.png'), '[i]/page/pep_3a/2.jpg', 1),
	(2, 1, 1, '3', anchors(100, 90, 480, 170, 1, 3, 13), media('page.png'), '[i]/page/pep_3a/3.jpg', 2),
	(3, 1, 4, '4', anchors(120, 80, 520, 160, 1, 5, 14, 120, 200, 600, 280, 2, 5, 15), media('page.png'), '[i]/page/pep_3a/4.jpg', 3),
	(4, 1, 4, '5', anchors(100, 90, 480, 170, 1, 6, 16), media('page.png'), '[i]/page/pep_3a/5.jpg', 4),
	(5, 1, 7, '6', anchors(100, 90, 480, 170, 1, 8, 17), media('page.png'), '[i]/page/pep_3a/6.jpg', 5);
INSERT INTO catalog VALUES
	(1, 1, 0, 'Unit 1 Hello!', 'Unit 1', '2', 1, 1, 1, media('tone.mp3'), '[a]/book/pep_3a/unit1.mp3', 0, 0),
	(2, 1, 1, 'Part A 对话', 'Part A', '2', 2, 1, 2, media('tone.mp3'), '[a]/book/pep_3a/unit1_a.mp3', 0, 5400),
	(3, 1, 1, 'Part B 单词', 'Part B', '3', 3, 1, 2, media('tone.mp3'), '[a]/book/pep_3a/unit1_b.mp3', 5400, 9100),
	(4, 1, 0, 'Unit 2 Colours', 'Unit 2', '4', 4, 1, 1, media('tone.mp3'), '[a]/book/pep_3a/unit2.mp3', 0, 0),
	(5, 1, 4, 'Part A 对话', 'Part A', '4', 5, 1, 2, media('tone.mp3'), '[a]/book/pep_3a/unit2_a.mp3', 0, 6000),
	(6, 1, 4, 'Part B 单词', 'Part B', '5', 6, 1, 2, media('tone.mp3'), '[a]/book/pep_3a/unit2_b.mp3', 6000, 10000),
	(7, 1, 0, 'Unit 3 Look at me', 'Unit 3', '6', 7, 1, 1, media('tone.mp3'), '[a]/book/pep_3a/unit3.mp3', 0, 0),
	(8, 1, 7, 'Part A 对话', 'Part A', '6', 8, 1, 2, media('tone.mp3'), '[a]/book/pep_3a/unit3_a.mp3', 0, 2500),
	-- the sentences: each holds its part of the lesson audio (from its start to the next one's)
	(11, 1, 2, 'Hello! I''m Wu Yifan.', '你好！我是吴一凡。', '2', 1, 2, 3, media('lesson.mp3', 0, 2600), '[a]/book/pep_3a/unit1_a.mp3', 0, 2600),
	(12, 1, 2, 'Hi! I''m Sarah.', '嗨！我是萨拉。', '2', 2, 2, 3, media('lesson.mp3', 2600, -1), '[a]/book/pep_3a/unit1_a.mp3', 2600, 5400),
	(13, 1, 3, 'I have a ruler and a pencil.', '我有一把尺子和一支铅笔。', '3', 1, 2, 3, media('lesson.mp3', 0, -1), '[a]/book/pep_3a/unit1_b.mp3', 0, 3000),
	(14, 1, 5, 'I see red.', '我看见红色。', '4', 1, 2, 3, media('lesson.mp3', 0, 3000), '[a]/book/pep_3a/unit2_a.mp3', 0, 3000),
	(15, 1, 5, 'I see green.', '我看见绿色。', '4', 2, 2, 3, media('lesson.mp3', 3000, -1), '[a]/book/pep_3a/unit2_a.mp3', 3000, 6000),
	(16, 1, 6, 'Blue, blue, I see blue.', '蓝色，蓝色，我看见蓝色。', '5', 1, 2, 3, media('lesson.mp3', 0, -1), '[a]/book/pep_3a/unit2_b.mp3', 0, 4000),
	(17, 1, 8, 'Look at me!', '看我！', '6', 1, 2, 3, media('lesson.mp3', 0, -1), '[a]/book/pep_3a/unit3_a.mp3', 0, 2500);
INSERT INTO book_word VALUES
	(1, 1, 1, 'hello', encrypt('int. 你好'), 'həˈləʊ', 1, media('tone.mp3'), 'həˈloʊ', 1, media('tone.mp3'), 1),
	(2, 1, 1, 'ruler', encrypt('n. 尺子'), 'ˈruːlə', 1, media('tone.mp3'), 'ˈruːlər', 1, media('tone.mp3'), 2),
	(3, 1, 1, 'pencil', encrypt('n. 铅笔'), 'ˈpensl', 1, media('tone.mp3'), 'ˈpensl', 1, media('tone.mp3'), 3),
	(4, 1, 4, 'red', encrypt('adj. 红色的'), 'red', 1, media('tone.mp3'), 'red', 1, media('tone.mp3'), 4),
	(5, 1, 4, 'green', encrypt('adj. 绿色的'), 'ɡriːn', 1, media('tone.mp3'), 'ɡriːn', 1, media('tone.mp3'), 5),
	(6, 1, 4, 'blue', encrypt('adj. 蓝色的'), 'bluː', 1, media('tone.mp3'), 'bluː', 1, media('tone.mp3'), 6);
