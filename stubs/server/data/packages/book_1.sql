-- Stand-in for the app's servers: package book_1 rows. Book 1 (resource book_1): unit 1 with two lessons on pages 1 and 2.
INSERT INTO page VALUES
	(1, 1, 1, '1', anchors(10, 20, 60, 40, 0, 500, 0, 10, 50, 60, 70, 0, 1000, 500), media('page.jpg'), '[i]/books/1/p1.jpg', 1),
	(2, 1, 1, '2', anchors(10, 20, 60, 40, 0, 500, 0), media('page.jpg'), '[i]/books/1/p2.jpg', 2);
INSERT INTO catalog VALUES
	(1, 1, 0, 'Unit 1 Hello', 'Unit 1', '1', 1, 1, 1, NULL, NULL, 0, 0),
	(2, 1, 1, 'Lesson 1', 'L1', '1', 1, 1, 2, media('tone.mp3'), '[a]/audio/book_1/lesson_1.mp3', 0, 500),
	(3, 1, 1, 'Lesson 2', 'L2', '2', 2, 1, 2, media('tone.mp3'), '[a]/audio/book_1/lesson_2.mp3', 0, 500);
INSERT INTO book_word VALUES
	(1, 1, 1, 'apple', encrypt('n. 苹果'), 'ˈæp(ə)l', 1, media('tone.mp3'), 'ˈæpəl', 1, media('tone.mp3'), 1),
	(2, 1, 1, 'cat', encrypt('n. 猫'), 'kæt', 1, media('tone.mp3'), 'kæt', 1, media('tone.mp3'), 2),
	(3, 1, 1, 'book', encrypt('n. 书；书本'), 'bʊk', 1, media('tone.mp3'), 'bʊk', 1, media('tone.mp3'), 3);
