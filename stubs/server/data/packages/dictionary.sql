-- Stand-in for the app's servers: the rows of package dictionary (tables in schema/).
INSERT INTO word (word, ext) VALUES
	('apple', '[{"p":"n.","is":[{"i":"苹果","s":["I eat an apple every day."]}]}]'),
	('big', '[{"p":"adj.","is":[{"i":"大的","s":["This is a big house."]}]}]'),
	('book', '[{"p":"n.","is":[{"i":"书；书本","s":["This is my English book."]}]},{"p":"v.","is":[{"i":"预订"}]}]'),
	('cat', '[{"p":"n.","is":[{"i":"猫","s":["I have a black cat."]}]}]'),
	('dog', '[{"p":"n.","is":[{"i":"狗","s":["My dog likes bones."]}]}]'),
	('happy', '[{"p":"adj.","is":[{"i":"快乐的；高兴的","s":["I am happy today."]}]}]'),
	('hello', '[{"p":"int.","is":[{"i":"你好","s":["Hello, Mia!"]}]}]');
