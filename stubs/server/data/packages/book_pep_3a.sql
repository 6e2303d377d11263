-- Stand-in for the app's servers: package book_pep_3a rows, book 1 of the catalogue (the same rows, with the images and audio in the package).
INSERT INTO page VALUES
	(1, 1, 1, '2', anchors(120, 80, 520, 160, 1, 2600, 0, 120, 200, 600, 280, 1, 5400, 2600), media('page.jpg'), '[i]/page/pep_3a/2.jpg', 1),
	(2, 1, 1, '3', anchors(100, 90, 480, 170, 2, 3000, 0), media('page.jpg'), '[i]/page/pep_3a/3.jpg', 2);
INSERT INTO catalog VALUES
	(1, 1, 0, 'Unit 1 Hello!', 'Unit 1', '2', 1, 1, 1, media('tone.mp3'), '[a]/book/pep_3a/unit1.mp3', 0, 0),
	(2, 1, 1, 'Part A 对话', 'Part A', '2', 2, 1, 2, media('tone.mp3'), '[a]/book/pep_3a/unit1_a.mp3', 0, 5400),
	(3, 1, 1, 'Part B 单词', 'Part B', '3', 3, 1, 2, media('tone.mp3'), '[a]/book/pep_3a/unit1_b.mp3', 5400, 9100);
INSERT INTO book_word VALUES
	(1, 1, 1, 'hello', encrypt('int. 你好'), 'həˈləʊ', 1, media('tone.mp3'), 'həˈloʊ', 1, media('tone.mp3'), 1),
	(2, 1, 1, 'ruler', encrypt('n. 尺子'), 'ˈruːlə', 1, media('tone.mp3'), 'ˈruːlər', 1, media('tone.mp3'), 2),
	(3, 1, 1, 'pencil', encrypt('n. 铅笔'), 'ˈpensl', 1, media('tone.mp3'), 'ˈpensl', 1, media('tone.mp3'), 3);
