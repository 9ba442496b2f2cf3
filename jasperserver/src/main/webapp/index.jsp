<html>
<body>
<a href="jasper?action=LOGIN">Login</a>
<a href="jasper?action=LIST">List</a>
</body>
</html>
