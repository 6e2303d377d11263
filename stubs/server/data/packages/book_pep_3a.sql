-- Stand-in for the app's servers: package book_pep_3a rows, book 1 of the catalogue (the same rows, with the images and audio in the package).
INSERT INTO page VALUES
	(1, 1, 1, '2', anchors(120, 80, 520, 160, 1, 2600, 0, 120, 200, 600, 280, 1, 5400, 2600), media('page.jpg'), '[i]/page/pep_3a/2.jpg', 1),
	(2, 1, 1, '3', anchors(100, 90, 480, 170, 2, 3000, 0), media('page.jpg'), '[i]/page/pep_3a/3.jpg', 2),
	(3, 1, 4, '4', anchors(120, 80, 520, 160, 1, 3000, 0, 120, 200, 600, 280, 1, 6000, 3000), media('page.jpg'), '[i]/page/pep_3a/4.jpg', 3),
	(4, 1, 4, '5', anchors(100, 90, 480, 170, 2, 4000, 0), media('page.jpg'), '[i]/page/pep_3a/5.jpg', 4),
	(5, 1, 7, '6', anchors(100, 90, 480, 170, 1, 2500, 0), media('page.jpg'), '[i]/page/pep_3a/6.jpg', 5);
INSERT INTO catalog VALUES
	(1, 1, 0, 'Unit 1 Hello!', 'Unit 1', '2', 1, 1, 1, media('tone.mp3'), '[a]/book/pep_3a/unit1.mp3', 0, 0),
	(2, 1, 1, 'Part A 对话', 'Part A', '2', 2, 1, 2, media('tone.mp3'), '[a]/book/pep_3a/unit1_a.mp3', 0, 5400),
	(3, 1, 1, 'Part B 单词', 'Part B', '3', 3, 1, 2, media('tone.mp3'), '[a]/book/pep_3a/unit1_b.mp3', 5400, 9100),
	(4, 1, 0, 'Unit 2 Colours', 'Unit 2', '4', 4, 1, 1, media('tone.mp3'), '[a]/book/pep_3a/unit2.mp3', 0, 0),
	(5, 1, 4, 'Part A 对话', 'Part A', '4', 5, 1, 2, media('tone.mp3'), '[a]/book/pep_3a/unit2_a.mp3', 0, 6000),
	(6, 1, 4, 'Part B 单词', 'Part B', '5', 6, 1, 2, media('tone.mp3'), '[a]/book/pep_3a/unit2_b.mp3', 6000, 10000),
	(7, 1, 0, 'Unit 3 Look at me', 'Unit 3', '6', 7, 1, 1, media('tone.mp3'), '[a]/book/pep_3a/unit3.mp3', 0, 0),
	(8, 1, 7, 'Part A 对话', 'Part A', '6', 8, 1, 2, media('tone.mp3'), '[a]/book/pep_3a/unit3_a.mp3', 0, 2500);
INSERT INTO book_word VALUES
	(1, 1, 1, 'hello', encrypt('int. 你好'), 'həˈləʊ', 1, media('tone.mp3'), 'həˈloʊ', 1, media('tone.mp3'), 1),
	(2, 1, 1, 'ruler', encrypt('n. 尺子'), 'ˈruːlə', 1, media('tone.mp3'), 'ˈruːlər', 1, media('tone.mp3'), 2),
	(3, 1, 1, 'pencil', encrypt('n. 铅笔'), 'ˈpensl', 1, media('tone.mp3'), 'ˈpensl', 1, media('tone.mp3'), 3),
	(4, 1, 4, 'red', encrypt('adj. 红色的'), 'red', 1, media('tone.mp3'), 'red', 1, media('tone.mp3'), 4),
	(5, 1, 4, 'green', encrypt('adj. 绿色的'), 'ɡriːn', 1, media('tone.mp3'), 'ɡriːn', 1, media('tone.mp3'), 5),
	(6, 1, 4, 'blue', encrypt('adj. 蓝色的'), 'bluː', 1, media('tone.mp3'), 'bluː', 1, media('tone.mp3'), 6);
