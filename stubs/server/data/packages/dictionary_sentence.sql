-- Stand-in for the app's servers: the rows of package dictionary_sentence (tables in schema/).
INSERT INTO word (word, sentence) VALUES
	('apple', '[{"c":"我每天吃一个苹果。","e":"I eat an apple every day."},{"c":"这个苹果是红的。","e":"This apple is red."}]'),
	('big', '[{"c":"大象是一种大动物。","e":"An elephant is a big animal."},{"c":"我哥哥比我大。","e":"My brother is bigger than me."}]'),
	('book', '[{"c":"这是我的英语书。","e":"This is my English book."}]'),
	('cat', '[{"c":"我有一只黑猫。","e":"I have a black cat."}]'),
	('happy', '[{"c":"见到你我很高兴。","e":"I am happy to see you."},{"c":"她看起来很快乐。","e":"She looks happy."}]');
