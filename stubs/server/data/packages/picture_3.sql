-- Stand-in for the app's servers: the rows of package picture_3 (tables in schema/).
INSERT INTO picture_book VALUES (1, 'The Seasons', 6, 2, media('tone.mp3'));
INSERT INTO picture_page VALUES (1, 1, 1, media('page.jpg')), (2, 1, 2, media('page.jpg'));
INSERT INTO picture_sentence VALUES
	(1, 1, 1, encrypt('Spring is warm and summer is hot.'), encrypt('0')),
	(2, 2, 2, encrypt('Autumn is cool and winter is cold.'), encrypt('500'));
