-- Stand-in for the app's servers: the rows of package picture_2 (tables in schema/).
INSERT INTO picture_book VALUES (1, 'My Family', 3, 1, media('tone.mp3'));
INSERT INTO picture_page VALUES (1, 1, 1, media('page.jpg'));
INSERT INTO picture_sentence VALUES
	(1, 1, 1, encrypt('This is my mum.'), encrypt('0')),
	(2, 1, 2, encrypt('This is my dad.'), encrypt('250'));
