-- Stand-in for the app's servers: the rows of package picture_4 (tables in schema/).
INSERT INTO picture_book VALUES (1, 'At the Zoo', 6, 1, media('tone.mp3'));
INSERT INTO picture_page VALUES (1, 1, 1, media('page.jpg')), (2, 1, 2, media('page.jpg'));
INSERT INTO picture_sentence VALUES
	(1, 1, 1, encrypt('The elephant is very big.'), encrypt('0')),
	(2, 1, 2, encrypt('It has a long nose.'), encrypt('150')),
	(3, 2, 3, encrypt('The mouse is very small.'), encrypt('300'));
