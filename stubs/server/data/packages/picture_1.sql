-- Stand-in for the app's servers: the rows of package picture_1 (tables in schema/).
INSERT INTO picture_book VALUES (1, 'The Little Cat', 3, 1, media('tone.mp3'));
INSERT INTO picture_page VALUES (1, 1, 1, media('page.jpg')), (2, 1, 2, media('page.jpg'));
INSERT INTO picture_sentence VALUES
	(1, 1, 1, encrypt('This is a little cat.'), encrypt('0')),
	(2, 2, 2, encrypt('The cat likes milk.'), encrypt('500'));
