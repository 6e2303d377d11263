-- Stand-in for the app's servers: the rows of package dictionary (tables in schema/). An example is "English|Chinese".
INSERT INTO word (word, ext) VALUES
	('apple', '[{"p":"n.","is":[{"i":"苹果","s":["I eat an apple every day.|我每天吃一个苹果。"]}]}]'),
	('big', '[{"p":"adj.","is":[{"i":"大的","s":["This is a big house.|这是一座大房子。"]},{"i":"重要的","s":["Today is a big day.|今天是个重要的日子。"]}]}]'),
	('book', '[{"p":"n.","is":[{"i":"书；书本","s":["This is my English book.|这是我的英语书。"]}]},{"p":"v.","is":[{"i":"预订"}]}]'),
	('cat', '[{"p":"n.","is":[{"i":"猫","s":["I have a black cat.|我有一只黑猫。"]}]}]'),
	('dog', '[{"p":"n.","is":[{"i":"狗","s":["My dog likes bones.|我的狗喜欢骨头。"]}]}]'),
	('happy', '[{"p":"adj.","is":[{"i":"快乐的；高兴的","s":["I am happy today.|我今天很高兴。","Happy birthday!|生日快乐！"]}]}]'),
	('hello', '[{"p":"int.","is":[{"i":"你好","s":["Hello, Mia!|你好，米娅！"]}]}]');
